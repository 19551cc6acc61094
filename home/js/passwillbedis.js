alert('Wrong password. The user will be disabled at the next failure.');
