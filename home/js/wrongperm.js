alert('This user is not an administrator.');
